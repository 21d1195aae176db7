package com.tencent.face;

/**
 * Stand-in for Tencent Cloud's face verification service, which can't be had here.
 * It checks what it is given: a non-empty name and an 18-character ID number whose
 * check digit is right (GB 11643); there is no camera and no server.
 */
public class FaceVerifyService {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean verify(String name, String id) {
        if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
