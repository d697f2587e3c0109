/*
 * Keeps a LayoutMain and passes each train list given to doTask on to its setTrainList; run itself
 * does nothing.
 */
package com.example.metro;

import java.util.ArrayList;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask
{
	LayoutMain surface;

	public MyTimerTask(LayoutMain _surface)
	{
		surface = _surface;
	}

	public void run()
	{
	}

	protected void doTask(final ArrayList<Train> trainList)
	{
		surface.setTrainList(trainList);
	}
}
