/*
 * Walks all of external storage recursively inside onCreate and lists document paths by suffix;
 * one tap returns that single path at once, with no multi-select or confirm step.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for droidninja's document picker (com.droidninja:filepicker): lists the document
 * files under external storage and returns the one tapped in the String list SELECTED_DOCS.
 */
public class FilePickerActivity extends Activity {
    private static final String[] DOC_TYPES = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> docs = new ArrayList<>();
        collectDocs(Environment.getExternalStorageDirectory(), docs);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, docs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(docs.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_DOCS", selected));
                finish();
            }
        });
        setContentView(list);
    }

    private void collectDocs(File dir, List<String> docs) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectDocs(file, docs);
                continue;
            }
            for (String type : DOC_TYPES) {
                // Matching is by name suffix only, ignoring case.
                if (file.getName().toLowerCase().endsWith(type)) {
                    docs.add(file.getPath());
                    break;
                }
            }
        }
    }
}
