/*
 * Binds each QuizQuestion to three lines: the numbered question, the selected answer coloured by
 * whether it matches the right one, and the right answer. The list is held by reference, and the
 * activity is used only to resolve colour resources. No taps are handled.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.QuizQuestion;

import java.util.ArrayList;

/**
 * The quiz result: each question with the chosen answer (green when right, red when wrong) and
 * the right answer.
 */
public class QuizResultAdapter extends RecyclerView.Adapter<QuizResultAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<QuizQuestion> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question, yourAnswer, correctAnswer;

        public ViewHolder(View v) {
            super(v);
            question = v.findViewById(R.id.resultQuestion);
            yourAnswer = v.findViewById(R.id.resultYourAnswer);
            correctAnswer = v.findViewById(R.id.resultCorrectAnswer);
        }
    }

    public QuizResultAdapter(Activity activity, ArrayList<QuizQuestion> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuizQuestion quiz = items.get(position);
        // Numbering starts at one, from the adapter position: position 0 shows "1. " before the
        // question.
        holder.question.setText((position + 1) + ". " + quiz.question);
        holder.yourAnswer.setText("Your answer: " + quiz.selectedAnswer);
        // The comparison ignores case, so a selected "paris" against the answer "Paris" is shown
        // green. The colour is set on every bind because rows are recycled and would otherwise
        // keep an earlier row's colour.
        holder.yourAnswer.setTextColor(ContextCompat.getColor(activity,
                quiz.selectedAnswer.equalsIgnoreCase(quiz.answer) ? R.color.green : R.color.red_color));
        holder.correctAnswer.setText("Correct answer: " + quiz.answer);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
