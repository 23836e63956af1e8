/*
 * Runs tasks at once while active and queues them while paused. Queued tasks run in posting order
 * on resume, so dialog shows and dismissals requested during a pause take effect later.
 */
package com.epson.homecraftlabel.common;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.LinkedList;

public class PauseHandler
{
    private LinkedList<Runnable> mTaskList = new LinkedList<Runnable>();
    private boolean mIsPause;

    public void post(Runnable task)
    {
        if(mIsPause)
        {
            mTaskList.add(task);
        }
        else
        {
            task.run();
        }
    }

    public void pause()
    {
        mIsPause = true;
    }

    /**
     * The flag is cleared before the queued tasks run, so a task that posts again runs
     * immediately.
     */
    public void resume()
    {
        mIsPause = false;
        for(Runnable task : mTaskList)
        {
            task.run();
        }
        mTaskList.clear();
    }

    public void showDialog( final FragmentManager fm,  final DialogFragment dialog, final String tag){
        post(new Runnable() {
            @Override
            public void run() {
                dialog.show(fm, tag);
            }
        });
    }

    public void dismissDialog( final DialogFragment dialog){
        post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }
}
