/*
 * Binds a list of Conversation objects to RecyclerView rows, showing each contact's name and
 * mobile number, a shortened last message, and a highlighted style when the conversation has a new
 * message. The conversations list and the getchats_ids list are read by the same position, and
 * tapping row i starts ChatScreen with entry i of getchats_ids as the chat_id extra. Both lists
 * are kept as passed to the constructor, not copied.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class AdapterConversation extends RecyclerView.Adapter<AdapterConversation.ViewHolder> {

    Context context;
    /**
     * Chat ids line up by index with conversations and must be at least as long for every row's
     * tap to find an id.
     */
    ArrayList<String> getchats_ids;
    /**
     * This initial empty list is replaced by the constructor's argument.
     */
    ArrayList<Conversation> conversations = new ArrayList<>();

   public AdapterConversation(Context context, ArrayList<Conversation> conversations,ArrayList<String> getchats_ids) {
        this.context = context;
        this.conversations = conversations;
        this.getchats_ids = getchats_ids;
           }

    @Override
    public AdapterConversation.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.conversation_layout, parent, false);
        return new AdapterConversation.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(AdapterConversation.ViewHolder holder, int position) {

       // Shown as name followed by the mobile in spaced brackets, e.g. "A ( 123 )".
       holder.name.setText(conversations.get(position).getName() + " ( " + conversations.get(position).getMobile() + " )");
        // Previews longer than 30 characters are cut to their first 30 plus "...", so a
        // 45-character message shows 33 characters, while one of 30 or fewer shows whole.
        if(conversations.get(position).getLastMessage().length() > 30){
            holder.lastmsg.setText(conversations.get(position).getLastMessage().substring(0, 30)+"...");
        }else {
            holder.lastmsg.setText(conversations.get(position).getLastMessage());
        }
        holder.lastmsg.setTextColor(ContextCompat.getColor(context, R.color.accent));
       holder.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is looked up when the row is tapped, using the position this row was
                // bound at.
                context.startActivity(new Intent(context, ChatScreen.class).putExtra("chat_id",
                        getchats_ids.get(position)
                        ));
                Log.e("chat_id",getchats_ids.get(position));
            }
        });

        // Both branches set the typeface and background because rows are recycled, so a reused row
        // would otherwise keep the bold style and tint of an earlier new-message conversation.
        if(conversations.get(position).getIsNewMessage()){
            holder.lastmsg.setTypeface(holder.lastmsg.getTypeface(), Typeface.BOLD);
            holder.chat.setBackgroundColor(Color.parseColor("#ffecec"));
        }else {
            // Typeface.create derives the non-bold form of the current typeface, which may still
            // be bold from an earlier bind of this recycled row.
            holder.lastmsg.setTypeface(Typeface.create(holder.lastmsg.getTypeface(), Typeface.NORMAL));
            holder.chat.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    @Override
    public int getItemCount() {
        return conversations.size(); //your list size
    }

    /**
     * Holds the row container that takes taps and the two text views for the name and the preview.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


LinearLayout chat;
        TextView name, lastmsg;

        public ViewHolder(View itemView) {
            super(itemView);
             name = itemView.findViewById(R.id.name);
           lastmsg = itemView.findViewById(R.id.lastmsg);
           chat = itemView.findViewById(R.id.chat);
        }
    }
}
