/*
 * Hosts two switchable panels, a chat-history list and a contact list, inside one container of its
 * own layout. The view is inflated and wired once and then cached; setup creates both child
 * fragments and shows the chat history first. Button clicks keep the active panel's button
 * disabled and the other enabled, then swap the matching fragment into the container. A flag
 * records which panel is showing, and it is exposed along with the chat-history fragment.
 */
package com.drarivel.xinhuape.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.drarivel.xinhuape.R;

public class MessageFragment extends BaseFragment implements View.OnClickListener{

	private Button btn_msg;

	private Button btn_contact;

	private FrameLayout flContainer;
	
    /**
     * 聊天界面
     */
    private ChatAllHistoryFragment chatAllHistoryFragment;
	
	/**
	 * 联系人标签界面
	 */
	private MyContactFragment myContactFragment;
	private FragmentManager mFragmentManager;
	/**
	 * True after switchMSG and false after switchContact; read through isCurrentChatAllHistory().
	 */
	private boolean isCurrentChatAllHistory;

    @Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
    	// Order matters on first creation: init must create the manager and both fragments before
    	// switchMSG uses them. Later calls reuse the cached view, first detaching it from its old
    	// parent, because a view can have only one parent.
    	if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_msg, null);
			init();
			initListener();
			switchMSG();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
    }
    private void init() {
        btn_msg = (Button) rootView.findViewById(R.id.btn_msg);
        btn_contact = (Button) rootView.findViewById(R.id.btn_contact);
       
        // Starting state matches the switchMSG call in onCreateView: the active tab's button is
        // disabled.
        btn_msg.setEnabled(false);
        btn_contact.setEnabled(true);
        flContainer = (FrameLayout) rootView.findViewById(R.id.fl_fragment_container);
        mFragmentManager = getActivity().getSupportFragmentManager();
		// Both children are created once here and the same instances are reused on every switch.
		chatAllHistoryFragment = new ChatAllHistoryFragment();
		myContactFragment = new MyContactFragment();
    }

    private void initListener() {
    	btn_msg.setOnClickListener(this);
    	btn_contact.setOnClickListener(this);
		
	}
    
    
	public ChatAllHistoryFragment getChatAllHistoryFragment() {
		return this.chatAllHistoryFragment;
	}
	
	public boolean isCurrentChatAllHistory() {
		return this.isCurrentChatAllHistory;
	}

	private void switchMSG() {
    	// replace removes whatever the container holds before adding the chat-history fragment
    	// under its tag.
    	mFragmentManager.beginTransaction().replace(R.id.fl_fragment_container, chatAllHistoryFragment, "ChatAllHistoryFragment").commit();
    	isCurrentChatAllHistory = true;
	}
	private void switchContact() {
    	mFragmentManager.beginTransaction().replace(R.id.fl_fragment_container, myContactFragment, "MyContactFragment").commit();
    	isCurrentChatAllHistory = false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_msg:
			// Disabling the clicked button stops a second click from repeating the same replace.
			btn_msg.setEnabled(false);
	    	btn_contact.setEnabled(true);
			switchMSG();
			break;
		case R.id.btn_contact:
			btn_msg.setEnabled(true);
	    	btn_contact.setEnabled(false);
			switchContact();
			break;
		}
	}
	
	
}
