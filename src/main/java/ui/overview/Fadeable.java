package ui.overview;

/** Something that fades out and comes back. */
interface Fadeable {

    public void fadeOut();

    /**
     * The counterpart of fadeOut, bringing the thing back to how it looked before.
     */
    public void restore();
}
