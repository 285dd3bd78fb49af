/*
 * Holds an icon resource id, a description resource id and a replaceable Runnable, so one object
 * can describe an action to show and run.
 */
package com.telvivik.dsskey;

public class Action {
    private int mIcon;
    private int mDesciption;
    private Runnable mTask;

    public Action(int icon, int description, Runnable task) {
        mIcon = icon;
        mDesciption = description;
        mTask = task;
    }

    public int getTextRes() {
        return mDesciption;
    }

    public int getIconRes() {
        return mIcon;
    }

    public Runnable getTask() {
        return mTask;
    }

    /**
     * Replaces the task after construction, so the same icon and text can run different work.
     */
    public void setTask(Runnable task) {
        mTask = task;
    }
}
