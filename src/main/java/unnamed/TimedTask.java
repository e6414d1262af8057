package unnamed;

public class TimedTask {
	public long lastEventTime;

	public boolean idle = true;
	protected void tick(Level level) {
		// Sets idle once more than 3000 ms have passed since lastEventTime; it never clears idle.
		if (GameLoop.getElapsedTime() > (lastEventTime + 3000L)) {
			idle = true;
		}
	}
}
