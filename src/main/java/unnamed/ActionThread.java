package unnamed;

/** Thread that pushes a message popup as an overlay onto the main canvas. */
final class ActionThread extends Thread {
    private final MessagePopup event;

    ActionThread(MessagePopup event) {
        this.event = event;
    }

    /**
     * The context's canvas must be a MainCanvas for this cast to succeed.
     */
    public final void run() {
        GameContext.getInstance().gameCanvas.pushOverlay(event);
    }
}
