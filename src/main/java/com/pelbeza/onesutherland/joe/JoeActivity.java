package com.pelbeza.onesutherland.joe;

import android.content.Intent;
import android.os.Bundle;

import com.pelbeza.onesutherland.activities.ChatBotActivity;

/**
 * The agent Joe's chat: the chat-bot page of ChatBotActivity, opened on the agent's page when the
 * caller (MoreFragment, the chat head) names none.
 */
public class JoeActivity extends ChatBotActivity {

    /** The agent's chat page. */
    static final String JOE_URL = "https://transport.company.example/oneapp/joe/chat.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!intent.hasExtra("title")) {
            intent.putExtra("title", "Joe");
        }
        if (!intent.hasExtra("document_url")) {
            intent.putExtra("document_url", JOE_URL);
        }
        super.onCreate(savedInstanceState);
        setTitle(intent.getStringExtra("title"));
    }
}
