/*
 * Sorts file extensions into a few categories. Each category owns one bit of a long, so a set of
 * types can be packed into a mask with maskOf and unpacked with typesInMask.
 */
package unnamed;

import com.belroria.blue.R;

import java.util.EnumSet;

public enum FileType {
  UNKNOWN(1 << 0),
  ICS(1 << 1),
  PDF(1 << 2),
  DOC(1 << 3),
  EXCEL(1 << 4),
  PPT(1 << 5),
  AUDIO(1 << 6),
  VIDEO(1 << 7),
  IMAGE(1 << 8);

  private final long bitMask;

  FileType(long bitMask) {
    this.bitMask = bitMask;
  }

  public static long maskOf(final String extension) {
    return fromExtension(extension).bitMask;
  }

  public static EnumSet<FileType> typesInMask(final long fileTypeMask) {
    EnumSet<FileType> enumSet = EnumSet.noneOf(FileType.class);
    for (final FileType type : FileType.values()) {
      // A type is included only when all of its bits are present: mask 260 (4 | 256) yields PDF
      // and IMAGE, and mask 0 yields an empty set.
      if ((type.bitMask & fileTypeMask) == type.bitMask) {
        enumSet.add(type);
      }
    }
    return enumSet;
  }

  public static FileType fromExtension(final String extension) {
    // The case labels are drawable ids, so a type is found only when hashOf returns one of them;
    // every other result falls through to UNKNOWN.
    switch (ExtensionHasher.hashOf(extension)) {
      case R.drawable.file_pdf: {
        return PDF;
      }
      case R.drawable.file_doc:
      case R.drawable.file_docx: {
        return DOC;
      }
      case R.drawable.file_xls: {
        return EXCEL;
      }
      case R.drawable.file_ppt: {
        return PPT;
      }
      case R.drawable.file_mp3: {
        return AUDIO;
      }
      case R.drawable.file_mov: {
        return VIDEO;
      }
      case R.drawable.file_gif:
      case R.drawable.file_jpg:
      case R.drawable.file_png:
      case R.drawable.file_bmp: {
        return IMAGE;
      }
      case R.drawable.file_ics:
        return FileType.ICS;
    }
    return UNKNOWN;
  }
}
