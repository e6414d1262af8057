package unnamed;

/**
 * Plays the wipe transition around a move through a door, moves the view
 * to the cell beyond the target door and repaints the screen.
 */

final class DoorMoveTask implements Runnable
{
    private final GameLoop gameLoop;
    private final Door target;
    private final Door origin;

    DoorMoveTask(GameLoop gameLoop, Door target, Door origin)
    {
        this.gameLoop = gameLoop;

        this.target = target;
        this.origin = origin;
    }

    public final void run()
    {
        // The wipe runs only between different doors, in mode order 1, then 3, then 2, then 0.
        if(target != origin)
        {
            Level.wipe.mode = 1;
            Level.wipe.startTime = System.currentTimeMillis();
    
            // Blocks this thread until the wipe ends, before the view moves.
            while(Level.wipe.isAnimating())
                GameLoop.sleepUninterrupted();
    
            Level.wipe.mode = 3;
        }

        Position pos = gameLoop.level.getLandingTile(target);
    
        if(target != origin)
        {
            gameLoop.level.currentRow = pos.x;
            gameLoop.level.currentCol = pos.y;
        }

        // The facing is set even when both doors are the same.
        gameLoop.level.facing = target.direction;
    
        GameContext.getInstance().gameCanvas.serviceRepaints();

        if(target != origin)
        {
            Level.wipe.mode = 2;
            Level.wipe.startTime = System.currentTimeMillis();
    
            while(Level.wipe.isAnimating())
                GameLoop.sleepUninterrupted();
        }

        if(target != origin)
        {
            Level.wipe.mode = 0;
        }

        // The timer resumes on every path.
        GameLoop.resumeTimer();
    }
}
