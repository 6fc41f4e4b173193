package unnamed;

import com.belroria.blue.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a file extension to the id of its file icon, the key FileType sorts extensions by.
 */
public class ExtensionHasher {
    public static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        ICONS.put("pdf", R.drawable.file_pdf);
        ICONS.put("doc", R.drawable.file_doc);
        ICONS.put("docx", R.drawable.file_docx);
        ICONS.put("xls", R.drawable.file_xls);
        ICONS.put("ppt", R.drawable.file_ppt);
        ICONS.put("mp3", R.drawable.file_mp3);
        ICONS.put("mov", R.drawable.file_mov);
        ICONS.put("gif", R.drawable.file_gif);
        ICONS.put("jpg", R.drawable.file_jpg);
        ICONS.put("png", R.drawable.file_png);
        ICONS.put("bmp", R.drawable.file_bmp);
        ICONS.put("ics", R.drawable.file_ics);
    }

    /**
     * The icon id of extension, without regard to case; 0 for an unknown or null extension.
     */
    public static int hashOf(String extension) {
        if (extension == null) {
            return 0;
        }
        Integer id = ICONS.get(extension.toLowerCase(Locale.US));
        return id == null ? 0 : id;
    }
}
