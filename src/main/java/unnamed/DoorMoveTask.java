package unnamed;

/**
 * Plays the wipe transition around a move through a door, moves the view
 * to the door's position and repaints the screen.
 */

final class DoorMoveTask implements Runnable
{
    private final GameLoop gameLoop;
    private final Door from;
    private final Door to;

    DoorMoveTask(GameLoop gameLoop, Door from, Door to)
    {
        this.gameLoop = gameLoop;

        this.from = from;
        this.to = to;
    }

    public final void run()
    {
        WipeTransition wipe;

        // The wipe runs only between different doors, in mode order 1, then 3, then 2, then 0.
        if(from != to)
        {
            wipe = Level.wipe;
            wipe.mode = 1;
            wipe.startTime = System.currentTimeMillis();
    
            // Blocks this thread until the wipe ends, before the view moves.
            while(Level.wipe.isAnimating())
                GameLoop.sleepUninterrupted();
    
            wipe = Level.wipe;
            wipe.mode = 3;
        }

        Position pos = gameLoop.level.getLandingTile(from);
    
        if(from != to)
        {
            gameLoop.level.currentRow = pos.x;
            gameLoop.level.currentCol = pos.y;
        }

        // The facing is set even when both doors are the same.
        gameLoop.level.facing = from.direction;
    
        GameContext.getInstance().gameCanvas.serviceRepaints();

        if(from != to)
        {
            wipe = Level.wipe;
            wipe.mode = 2;
            wipe.startTime = System.currentTimeMillis();
    
            while(Level.wipe.isAnimating())
                GameLoop.sleepUninterrupted();
        }

        if(from != to)
        {
            wipe = Level.wipe;
            wipe.mode = 0;
        }

        // The timer resumes on every path.
        GameLoop.resumeTimer();
    }
}
