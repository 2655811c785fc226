/*
 * Shows each Task as an item_todo row whose checkable text is ticked and struck through when its
 * status is "done". Ticking or unticking changes the Task's status in place, updates the
 * strike-through and reports to checkChangeListener. The delete view reports the row's task to
 * clickListener.
 */
package com.telretra.adiutor

import android.annotation.SuppressLint
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.telretra.adiutor.source.SourceRowCheckChangeListener
import com.telretra.adiutor.source.SourceRowClickListener

import kotlinx.android.synthetic.main.item_todo.view.*

class TaskRecyclerAdapter(private val items: List<Task>, internal val checkChangeListener: SourceRowCheckChangeListener,
                          internal val clickListener: SourceRowClickListener) : RecyclerView.Adapter<TaskRecyclerAdapter.TaskHolder>() {

    inner class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(item: Task, position: Int) {
            itemView.task.text = item.task

            if (item.status == "done") {
                itemView.task.paintFlags = itemView.task.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                // Clears all paint flags, not just the strike-through, so recycled rows never keep
                // it.
                itemView.task.paintFlags = 0
            }

            // The old listener is detached first because rows are recycled. Otherwise setting
            // isChecked for the new item would fire the previous item's handler and change its
            // status.
            itemView.task.setOnCheckedChangeListener(null)
            itemView.task.isChecked = item.status == "done"
            itemView.task.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
                item.status = if (checked) "done" else "to-do"
                if (checked) {
                    itemView.task.paintFlags = itemView.task.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    itemView.task.paintFlags = 0
                }
                checkChangeListener.onCheckChange(itemView.task, checked, item)
            }

            // The third argument is always null for this row action.
            itemView.delete.setOnClickListener { v ->
                clickListener.onRowClick(v, item, null)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskHolder {
        return TaskHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_todo, parent, false))
    }

    override fun onBindViewHolder(holder: TaskHolder, position: Int) {
        holder.bind(items[position], position)
    }
}
