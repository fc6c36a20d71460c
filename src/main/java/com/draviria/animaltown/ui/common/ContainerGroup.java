/*
 * Groups FriendContainer objects and acts as the click listener of every member. A click on any
 * member first calls activateContainer on all members, then forwards the click to the group's own
 * listener, which the varargs-only constructor leaves null. A null array or member is rejected
 * with IllegalArgumentException.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.ui.IClickListener;

public class ContainerGroup implements IClickListener{
	private final Array<FriendContainer> containerList = new Array<FriendContainer>();
	private IClickListener listener;
	
	public ContainerGroup(IClickListener listener, FriendContainer... buttons) {
		this.listener = listener;
		add(buttons);
	}
	
	public ContainerGroup(FriendContainer...containers) {
		add(containers);
	}
	
	public void add (FriendContainer ... buttons) {
		if (buttons == null) throw new IllegalArgumentException("buttons cannot be null.");
		for(int i = 0, n = buttons.length; i < n; i++) {
			add(buttons[i]);	
		}
	}
	
	public void add(FriendContainer button) {
		if (button == null) throw new IllegalArgumentException("button cannot be null.");
		// Replaces whatever listener the container had with this group.
		button.setListener(this);
		containerList.add(button);
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	@Override
	public void click(WidgetId widgetId) {
		initializeAllContainers();
		if(listener != null){
			listener.click(widgetId);
		}
	}
	
	@Override
	public void doubleClick(WidgetId widgetId) {
	}
	
	public void initializeAllContainers() {
		for (FriendContainer res:containerList) {
			res.activateContainer();
		}
	}
}
