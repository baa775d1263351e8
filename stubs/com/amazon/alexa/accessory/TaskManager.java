// Stand-in for the accessory SDK's TaskManager: runs tasks by priority, telling each task its state
// (1 scheduled, 2 paused, 3 running, 4 disposed); this one runs every scheduled task at once.
package com.amazon.alexa.accessory;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
    public static final int STATE_SCHEDULED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_DISPOSED = 4;

    public interface Task {
        void onStateChanged(int oldState, int newState);
    }

    private final List<Task> tasks = new ArrayList<>();

    public void schedule(Task task, int priority) {
        tasks.add(task);
        task.onStateChanged(STATE_SCHEDULED, STATE_RUNNING);
    }

    public void dispose(Task task) {
        if (tasks.remove(task)) {
            task.onStateChanged(STATE_RUNNING, STATE_DISPOSED);
        }
    }
}
