package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Header view plus a column of hook views; toggling the header shows or hides the hooks by
 * rebuilding the whole layout.
 */
final class x extends LinearLayout {

	private CatalogActivity d;

	// hook views shown below the header view
	private List b = new ArrayList();

	// header view that toggles the hook list
	private View a;

	// whether the hook views are shown
	private boolean c = true;

	public x(CatalogActivity catalogactivity, Context context) {
		super(context);
		d = catalogactivity;
		setOrientation(VERTICAL);
		setGravity(48);
		a = new s(catalogactivity, context);
		a.setId(10002);
		a.setOnClickListener(catalogactivity);
		List list = a(context);
		a(list, c);
	}

	final List a(Context context) {
		List list = new ArrayList();
		// Builds the names Flurry_Canvas_Hook_1 to Flurry_Canvas_Hook_3, in that order.
		for (int i = 1; i <= 3; i++) {
			list.add((new StringBuilder()).append("Flurry_Canvas_Hook_")
					.append(i).toString());
		}

		// The id stays null when d.f or its c is null.
		w info = d.f != null ? d.f.c
				: null;
		Long id = null;
		if (info != null)
			id = Long.valueOf(info.a);
		List views = d.e.a(context, list, id, 1, true);
		Iterator iterator = views.iterator();
		do {
			if (!iterator.hasNext())
				break;
			z view = (z) iterator.next();
			// Every hook view reports clicks to the activity, like the header does.
			view.setOnClickListener(d);
		} while (true);
		return views;
	}

	final void a() {
		// Only the flag flips; a null list keeps the stored hook views.
		c = !c;
		a(null, c);
	}

	final void a(List list) {
		a(list, c);
	}

	// Rebuilds the layout: header first, then the hook views if shown.
	// A non-null list replaces the stored hook views.
	private void a(List list, boolean flag) {
		// Clearing first keeps the header at the top and stops a view from being added twice,
		// which would throw because it already has a parent.
		removeAllViews();
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(
				-1, -2);
		layoutparams.setMargins(0, 0, 0, 0);
		addView(a, layoutparams);
		if (list != null) {
			b.clear();
			b.addAll(list);
		}
		if (flag) {
			Iterator iterator = b.iterator();
			do {
				if (!iterator.hasNext())
					break;
				z view = (z) iterator
						.next();
				addView(view, layoutparams);
				view.a().a(
						new f((byte) 3, CatalogActivity.access$2200(d)));
			} while (true);
		}
		refreshDrawableState();
	}

	final List b() {
		return b;
	}
}
