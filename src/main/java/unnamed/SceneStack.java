package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A static stack of SceneHolders plus a per-scene push count. A scene's onEnter runs only on its
 * first push, and onExit only when its last push is popped; repeat pushes just change the count.
 */
public final class SceneStack {

	/**
	 * The pushed scene holders; the top of the stack is the last element.
	 */
	private static Vector stack;
	
	/**
	 * Keeps track of how many times we've pushed a particular scene without
	 * popping it.
	 */
	private static Hashtable useCounts;
	
    
    /** The One True Instance of this Singleton. */
    private static SceneStack instance = null;
    
    /**
     * Fetches the singleton.
     * @return the one true instance of this class
     */
    public static SceneStack getInstance () {
    	// Creation is lazy and unguarded; creating the instance also resets the static stack and
    	// counts.
    	if (SceneStack.instance == null) {
    		SceneStack.instance = new SceneStack();
    	}
        return SceneStack.instance;
    } // getInstance()

    /** Constructor. */
    private SceneStack () {
        super();
        SceneStack.stack = new Vector();
        SceneStack.useCounts = new Hashtable();
    } // constructor()
    
    /** Pops the top value off the stack. */
    public final void pop () {
    	// The stack must not be empty; otherwise elementAt(-1) throws.
    	Scene top = ((SceneHolder)(SceneStack.stack.elementAt
        		(SceneStack.stack.size() - 1))).scene;
    	// A missing count is treated as 1.
    	if (SceneStack.useCounts.get(top) == null || 
    			((Integer)SceneStack.useCounts.get(top)).intValue() == 1) {
    		SceneStack.useCounts.remove(top);
        	top.onExit();    		
    	} else {
    		SceneStack.useCounts.put 
    		(top, new Integer(((Integer)SceneStack.useCounts.get(top)).intValue() - 1));
    	}

    	SceneStack.stack.removeElementAt(SceneStack.stack.size() - 1);
    	// Emptying the stack clears the registry.
    	if (SceneStack.stack.size() == 0) {
            SceneRegistry.getInstance().clearEntries();    		
    	}
    	if (SceneStack.stack.size() < base) {
    		base = -1;
    	}
    } // pop()
    
    /**
     * Shows the top of the stack.
     */
    public static void showTop () {
    	MainCanvas c = GameContext.getInstance().gameCanvas;
    	if (SceneStack.stack.size() > 0) {
    		SceneHolder hold = (SceneHolder)SceneStack.stack.elementAt(SceneStack.stack.size() - 1);
    		// A new view is built on every call. Exceptions from onUpdate are logged, not thrown.
    		c.setScene(hold.scene.createView());
			try {
				hold.scene.onUpdate();
			} catch (Exception e) {
				InputCanvas.logException(e);
			}
    	}
    }
    
    /**
     * Pushes a new top value.
     * 
     * @param s - scene to show as the top of the stack
     */
    public static void push (final Scene s) {
    	int entry = SceneRegistry.getInstance().register(s);
    	// Makes sure the static stack and counts exist after reset().
    	SceneStack.getInstance();
    	SceneHolder hold = SceneRegistry.getInstance().getEntry(entry);
    	try {
    		if (SceneStack.stack.size() > 0) {
    			SceneStack.stack.elementAt(SceneStack.stack.size() - 1);
    		}
    	} catch (Exception e) {
    		GameContext.getInstance();
    		InputCanvas.logException(e);
    	}
    	SceneStack.stack.addElement(hold);

    	Scene newTop = hold.scene;
    	if (!SceneStack.useCounts.containsKey(newTop)) {
    		try {
    			newTop.onEnter();
    		} catch (Exception e) {
    			GameContext.getInstance();
    			InputCanvas.logException(e);
    		}
    		SceneStack.useCounts.put(newTop, new Integer(1));
    	} else {
    		SceneStack.useCounts.put(newTop, new Integer
    				(((Integer)SceneStack.useCounts.get(newTop)).intValue() + 1));
    	}
    	
    	SceneStack.getInstance();
		SceneStack.showTop();
    } // push()
    
    /** Marks the base of the stack. */
    private int base = -1;

    public final boolean hasBase () {
        if (this.base >= 0) {
        	return true;
        }
        return false;
    }
    
    public final void popTo () {
    	while (SceneStack.stack.size() > this.base) {
    		pop();
    	}
    	showTop();
    }
    
    /**
     * Drops all state; the next getInstance() rebuilds it empty.
     */
    public static void reset () {
    	SceneStack.stack = null;
    	SceneStack.useCounts = null;
    	SceneStack.instance = null;
    }
} // SceneStack
