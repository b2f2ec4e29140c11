/*
 * Binds a list of questions to expandable RecyclerView rows. Each row shows the subject, a round
 * initial-letter icon, the description, an answer count, and an expandable area holding one child
 * view per answer. The expanded state lives on each Questions object as isExpanded, so it survives
 * view recycling; tapping a row flips it and rebinds only that row. The adapter keeps the list
 * reference it was given and reads it on every bind.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.Answer;
import com.pelbeza.onesutherland.model.Questions;
import com.pelbeza.onesutherland.utils.ColorGenerator;
import com.pelbeza.onesutherland.views.TextDrawable;

import java.util.List;

public class AskedQuesAdapter extends RecyclerView.Adapter<AskedQuesAdapter.RecViewHolder> {
    private List<Questions> questions;
    private TextDrawable.IBuilder mDrawableBuilder;

    private Activity activity;

    public AskedQuesAdapter(Activity activity, List<Questions> questions) {
        this.activity = activity;
        this.questions = questions;
        // One round builder is shared by all rows, and setTextDrawable builds a new drawable from
        // it on each bind.
        mDrawableBuilder = TextDrawable.builder().round();

    }

    @NonNull
    @Override
    public AskedQuesAdapter.RecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item, parent, false);

        return new RecViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AskedQuesAdapter.RecViewHolder holder, final int position) {
        final Questions ques = questions.get(position);

        // Both visibility and the arrow icon are set from isExpanded on every bind, since a
        // recycled holder may still carry another question's state.
        holder.subItem.setVisibility(ques.isExpanded ? View.VISIBLE : View.GONE);
        holder.bind(ques, position);
        if (ques.isExpanded) {
            holder.imageView1.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.imageView1.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the model flag rather than the view, then asks RecyclerView to rebind this
                // position so onBindViewHolder redraws the visibility and arrow; position is the
                // value captured at bind time.
                ques.isExpanded = !ques.isExpanded;
                notifyItemChanged(position);
            }
        });
    }



    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class RecViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView,imageView1;
        private TextView question, description, createdDate;
        private LinearLayout subItem;


        public RecViewHolder(View itemView) {
            super(itemView);
            question = (TextView) itemView.findViewById(R.id.item_title);
            description = (TextView) itemView.findViewById(R.id.sub_item_year);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            subItem = (LinearLayout) itemView.findViewById(R.id.sub_item);
            createdDate = (TextView) itemView.findViewById(R.id.createdOn);
        }

        private void bind(Questions ques, int position) {
            question.setText(ques.subject);
            description.setText(ques.description);
            // A null answers list counts as 0; for example, three answers show "3 comments".
            createdDate.setText((ques.answers == null ? 0 : ques.answers.size())+" comments");
            setTextDrawable(ques.subject, this)  ;
            // Recycled holders keep the previous question's answer views, so these are removed
            // before this question's views are added.
            subItem.removeAllViews();

            // With no answers, a single TextView with a fixed waiting message fills the expandable
            // area and no answer rows are added.
            if(ques.answers == null || ques.answers.size() <= 0){
                TextView txtView = new TextView(activity);
                txtView.setVisibility(View.VISIBLE);
                txtView.setText("[ We appreciate your patience, our team will respond to your post on priority ]");
                subItem.addView(txtView);
                return;
            }
            for(Answer ans: ques.answers){
                // Inflated with a null root, so the child layout's own width and height attributes
                // are dropped and addView applies subItem's default layout params.
                View childView = activity.getLayoutInflater().inflate(R.layout.child_list_item, null);
                ((TextView)childView.findViewById(R.id.item_title)).setText(ans.answer);
                ((TextView)childView.findViewById(R.id.sub_item_year)).setText(ans.repliedOn);
                subItem.addView(childView);
            }
        }



        private void setTextDrawable(String text, RecViewHolder holder) {
            // The icon colour comes from ColorGenerator.MATERIAL keyed by the subject text, and
            // the letter is its first character upper-cased, so "refund" gives "R". An empty
            // subject makes charAt(0) throw StringIndexOutOfBoundsException.
            int currentColor = ColorGenerator.MATERIAL.getColor(text);
            String initial = String.valueOf(text.charAt(0)).toUpperCase();
            TextDrawable icon = mDrawableBuilder.build(initial, currentColor);
            holder.imageView.setImageDrawable(icon);
        }
    }
}
