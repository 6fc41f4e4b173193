/*
 * Resolves a named file under the storage's "EmailProvider" area, makes sure its parent directory
 * exists, then registers the name with the base storage before returning the file.
 */
package unnamed;

import android.app.Application;

import java.io.File;

public class AttachmentFileProvider extends StorageBase {

    public AttachmentFileProvider(Application application, String name, Callback listener) {
        super(application, name, listener);
    }

    @Override
    public File prepareStorage(final String name) throws HeaderException {

        File file = getStorage().getFile("EmailProvider",name);
        File dir = file.getParentFile();
        // A plain file where the directory should be is removed so mkdirs can create the directory
        // in its place.
        if (dir.isFile())
            dir.delete();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new HeaderException("Unable to access: " + dir);
            } else {
                // The empty .nomedia marker is written only when the directory is newly created.
                UiUtils.createEmptyFile(dir,".nomedia");
            }
        }

        registerStorage(name);

        return file;
    }
}
