/*
 * Static helpers: showMessage shows a long toast, and the private generateNoteOnSD appends a line
 * of text to a file in an Autobiography folder on external storage.
 */
package dorviro.com.autobiography;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Helpers {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the folder if absent, then opens the file in append mode and writes the body plus a
     * newline. Any failure shows its message in a short toast.
     */
    private static void generateNoteOnSD(Context context, String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Autobiography");
            if (!root.exists()) {
                root.mkdirs();
            }
            File noteFile = new File(root, sFileName);
            try {
                FileOutputStream fileOutput = new FileOutputStream(noteFile, true);
                PrintStream printstream = new PrintStream(fileOutput);
                printstream.print(sBody + "\n");
                fileOutput.close();
            } catch(Exception ex) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch(Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
