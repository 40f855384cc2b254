/*
 * Adapts a no-argument callback into a Task listener that calls it on completion, whether the task
 * succeeded or failed.
 */
package com.tormero.babytracker.services

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class FetchCompleteListener(private val callback: () -> Unit) : OnCompleteListener<Boolean> {
    override fun onComplete(completedTask: Task<Boolean>) {
        callback.invoke()
    }
}
