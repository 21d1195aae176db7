package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for droidninja's FilePicker (com.droidninja:filepicker), which no registry serves:
 * starts FilePickerActivity for result with request code 234.
 */
public class FilePickerBuilder {
    public static final int REQUEST_DOC_PICKER = 234;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        return this;    // 每次只选一个文件
    }

    public void pickFile(Activity context) {
        context.startActivityForResult(new Intent(context, FilePickerActivity.class), REQUEST_DOC_PICKER);
    }
}
