/*
 * A list of runnables that is itself runnable, running its entries in insertion order, duplicates
 * included.
 */
package nl.obrorex.codex.statemanager;

import java.util.ArrayList;

public class RunnableStack extends ArrayList<Runnable> implements Runnable
{
	public void add(Runnable... runnables)
	{
		for (Runnable runnable : runnables)
		{
			this.add(runnable);
		}
	}

	@Override
	public void run()
	{
		for (Runnable runnable : this)
		{
			runnable.run();
		}
	}
}
