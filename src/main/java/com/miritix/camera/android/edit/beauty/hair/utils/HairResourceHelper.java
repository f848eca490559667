/*
 * Copies the raw hair model resource once into the file at HairEditFragment.AUTO_HAIR_DIR. The
 * copy runs either on the calling thread or as a task on TaskRunner. It streams in 512-byte
 * chunks, and on failure it logs and deletes the partial file, so a later call tries again.
 */
package com.miritix.camera.android.edit.beauty.hair.utils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.util.TaskRunner;
import com.sq.magic.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HairResourceHelper {
    /**
     * Runs the whole copy on the calling thread and blocks until it ends; copyHairModelAsync is
     * the variant that hands the work to TaskRunner.
     */
    public static void copyHairModel(){
        File f = new File(HairEditFragment.AUTO_HAIR_DIR);
        // An existing file is never overwritten; a failed copy removes its partial file.
        if(!f.exists()){
            // At 512 bytes per read, a 1 MB model takes 2048 read and write pairs.
            byte[] temp = new byte[512];
            // The stream is opened before the try, so the finally block closes it on every path,
            // whichever branch ends the copy.
            InputStream is = CameraApp.getApplication().getResources().openRawResource(R.raw.hair);
            FileOutputStream fos = null;
            try {
                // The mkdirs result is not checked. If the directory cannot be made, the
                // FileOutputStream constructor throws FileNotFoundException, which the IOException
                // branch handles.
                f.getParentFile().mkdirs();
                fos = new FileOutputStream(f);
                while (true){
                    // A failed read or write ends the copy; otherwise the loop exits when read
                    // returns -1.
                    try {
                        int read = is.read(temp);
                        if(read<0){
                            break;
                        }
                        // Writes only the count actually read, because the last chunk is usually
                        // shorter than the buffer.
                        fos.write(temp, 0, read);
                    } catch (IOException e) {
                        throw e;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
            } catch (Throwable e) {
                // any other failure is logged and the partial file removed
                e.printStackTrace();
                f.delete();
            }
            finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns at once and the copy happens later, so the file may not exist yet when this method
     * returns.
     */
    public static void copyHairModelAsync(){
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                copyHairModel();
            }
        });
    }
}
