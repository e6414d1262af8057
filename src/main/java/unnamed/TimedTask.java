package unnamed;

public class TimedTask {
	public long lastEventTime;

	public boolean watching = true;
	protected void tick(Level level) {
		// Sets watching once more than 3000 ms have passed since lastEventTime; it never clears it.
		if (GameLoop.getElapsedTime() > (lastEventTime + 3000L)) {
			watching = true;
		}
	}
}
