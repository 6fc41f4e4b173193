package unnamed;

/**
 * Posted while local messages are exported, with how far the export has come.
 */
public class ExportProgressEvent {
    public final int progress;

    public ExportProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
