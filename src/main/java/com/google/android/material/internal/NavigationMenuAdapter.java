/*
 * Turns the presenter's visible menu into a flat list a of entries for a RecyclerView. An Ei entry
 * comes first, followed by Hi entries for items and submenu children, with Gi entries inserted
 * before submenus and between item groups. getItemViewType maps each entry's class to a view type,
 * onCreateViewHolder inflates the matching layout through d, and onBindViewHolder applies d's
 * styling values to the row. The method a() must run again whenever the menu changes, and b()
 * keeps at most one item checked through this adapter.
 */
package com.google.android.material.internal;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;

import ir.tapsell.plus.Di;
import ir.tapsell.plus.Ei;
import ir.tapsell.plus.Fi;
import ir.tapsell.plus.Gi;
import ir.tapsell.plus.Hi;
import ir.tapsell.plus.Ii;
import ir.tapsell.plus.Ji;
import ir.tapsell.plus.Ki;
import ir.tapsell.plus.Li;

import java.util.ArrayList;

public final class NavigationMenuAdapter extends RecyclerView.Adapter<Li> {
    // currently checked menu item
    public MenuItemImpl b;
    /**
     * Entries are stored in display order; an entry's index is both its adapter position and its
     * item id.
     */
    public final ArrayList<Fi> a = new ArrayList<>();
    public final NavigationMenuPresenter d;
    // true while the item list is being rebuilt
    public boolean c;

    public NavigationMenuAdapter(NavigationMenuPresenter navigationMenuPresenter) {
        this.d = navigationMenuPresenter;
        // The list is built once here; the adapter reads the menu only inside a(), so later menu
        // changes appear only after another call to a().
        a();
    }

    // rebuilds the flat list of header, separators, subheaders and items from the menu
    public final void a() {
        // Re-entry guard: a nested call made while a rebuild is running does nothing, so the list
        // is never cleared while it is half filled.
        if (this.c) {
            return;
        }
        this.c = true;
        this.a.clear();
        // The Ei entry is always at position 0, ahead of every menu entry, and it maps to view
        // type 3.
        this.a.add(new Ei());
        int size = this.d.menu.getVisibleItems().size();
        int currentGroupId = -1;
        boolean hasIcon = false;
        int groupStart = 0;
        for (int currentPosition = 0; currentPosition < size; currentPosition++) {
            MenuItemImpl item = this.d.menu.getVisibleItems().get(currentPosition);
            if (item.isChecked()) {
                // b() records the item and unchecks the one before it, so if several visible items
                // arrive already checked, the last one visited stays checked.
                b(item);
            }
            if (item.isCheckable()) {
                // Exclusive checking is switched off on each checkable item; single selection is
                // enforced by b() instead.
                item.setExclusiveCheckable(false);
            }
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                if (subMenu.hasVisibleItems()) {
                    // A Gi built with paddingSeparator and 0 comes before every submenu, except
                    // when the submenu is the first visible item.
                    if (currentPosition != 0) {
                        this.a.add(new Gi(this.d.paddingSeparator, 0));
                    }
                    this.a.add(new Hi(item));
                    // containerStart points just past the submenu's own Hi, so the flag pass below
                    // touches only the child entries, all of which are Hi.
                    int containerStart = this.a.size();
                    int subMenuSize = subMenu.size();
                    boolean addedContainerItem = false;
                    for (int subMenuIndex = 0; subMenuIndex < subMenuSize; subMenuIndex++) {
                        MenuItemImpl subMenuItem = (MenuItemImpl) subMenu.getItem(subMenuIndex);
                        if (subMenuItem.isVisible()) {
                            // A single visible child with an icon is enough to set b on every
                            // visible child added for this submenu.
                            if (!addedContainerItem && subMenuItem.getIcon() != null) {
                                addedContainerItem = true;
                            }
                            if (subMenuItem.isCheckable()) {
                                subMenuItem.setExclusiveCheckable(false);
                            }
                            if (subMenuItem.isChecked()) {
                                b(subMenuItem);
                            }
                            this.a.add(new Hi(subMenuItem));
                        }
                    }
                    if (addedContainerItem) {
                        int containerEnd = this.a.size();
                        for (int index = containerStart; index < containerEnd; index++) {
                            ((Hi) this.a.get(index)).b = true;
                        }
                    }
                }
            } else {
                int groupId = item.getGroupId();
                // A change of group id starts a new group; for example, the first item (id 0
                // against -1) starts one but gets no Gi because it is at position 0.
                if (groupId != currentGroupId) {
                    groupStart = this.a.size();
                    if (item.getIcon() != null) {
                        hasIcon = true;
                    } else {
                        hasIcon = false;
                    }
                    if (currentPosition != 0) {
                        // groupStart is moved past the Gi added next, so the back-fill loop below
                        // casts only Hi entries; without this, the cast would hit the Gi and throw
                        // ClassCastException.
                        groupStart++;
                        this.a.add(new Gi(this.d.paddingSeparator, this.d.paddingSeparator));
                    }
                } else if (!hasIcon && item.getIcon() != null) {
                    // When the first icon in a group turns up partway through, the entries already
                    // added are back-filled with b = true. Example: for items A (no icon) and B
                    // (icon), A is added with false, then changed to true when B arrives.
                    int groupEnd = this.a.size();
                    for (int index = groupStart; index < groupEnd; index++) {
                        ((Hi) this.a.get(index)).b = true;
                    }
                    hasIcon = true;
                }
                // Later items in the same group inherit hasIcon, so once one item has an icon,
                // every item after it in the group also gets b = true.
                Hi menuItemWithIcon = new Hi(item);
                menuItemWithIcon.b = hasIcon;
                this.a.add(menuItemWithIcon);
                currentGroupId = groupId;
            }
        }
        this.c = false;
    }

    public final void b(MenuItemImpl item) {
        // Non-checkable items and the item that is already current are ignored. Otherwise the
        // previous item is unchecked before the new one is checked, so at most one item is checked
        // through this adapter.
        if (this.b != item && item.isCheckable()) {
            MenuItemImpl previous = this.b;
            if (previous != null) {
                previous.setChecked(false);
            }
            this.b = item;
            item.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return this.a.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id names a slot rather than a menu item; after a rebuild, the
        // same id can refer to a different entry.
        return (long) i;
    }

    @Override
    public int getItemViewType(int i) {
        Fi entry = this.a.get(i);
        if (entry instanceof Gi) {
            return 2;
        }
        if (entry instanceof Ei) {
            return 3;
        }
        if (entry instanceof Hi) {
            // An Hi maps to type 1 when its item has a submenu and to type 0 otherwise; submenu
            // children have no submenu of their own, so they get type 0.
            return ((Hi) entry).a.hasSubMenu() ? 1 : 0;
        }
        // Any Fi subclass other than Gi, Ei or Hi found in a fails here.
        throw new RuntimeException("Unknown item type.");
    }

    @Override
    public Li onCreateViewHolder(ViewGroup viewGroup, int i) {
        Li viewHolder;
        // Type 0 inflates the navigation item layout and gets d's click listener; types 1 and 2
        // inflate the subheader and separator layouts.
        if (i == 0) {
            View view = this.d.layoutInflater.inflate(R.layout.design_navigation_item, viewGroup, false);
            viewHolder = new Ii(view);
            viewHolder.itemView.setOnClickListener(this.d.onClickListener);
        } else if (i == 1) {
            View view = this.d.layoutInflater.inflate(R.layout.design_navigation_item_subheader, viewGroup, false);
            viewHolder = new Ki(view);
        } else if (i == 2) {
            View view = this.d.layoutInflater.inflate(R.layout.design_navigation_item_separator, viewGroup, false);
            viewHolder = new Ji(view);
        } else if (i != 3) {
            // Types outside 0 to 3 return null; getItemViewType never produces them.
            return null;
        } else {
            // Type 3 is not inflated; it wraps the existing d.headerLayout view.
            viewHolder = new Di(this.d.headerLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Li viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType != 0) {
            if (itemViewType == 1) {
                // Submenu rows take the item's title and subheader appearance, with start and end
                // insets from d while the layout keeps its top and bottom padding; subheaderColor
                // overrides the text color only when it is set.
                TextView textView = (TextView) viewHolder.itemView;
                textView.setText(((Hi) this.a.get(i)).a.getTitle());
                TextViewCompat.setTextAppearance(textView, this.d.subheaderTextAppearance);
                textView.setPadding(this.d.subheaderInsetStart, textView.getPaddingTop(), this.d.subheaderInsetEnd, textView.getPaddingBottom());
                ColorStateList colorStateList = this.d.subheaderColor;
                if (colorStateList != null) {
                    textView.setTextColor(colorStateList);
                }
                ViewCompat.setAccessibilityDelegate(textView, new d(this, i, true));
            } else if (itemViewType == 2) {
                Gi separatorWrapper = (Gi) this.a.get(i);
                // Top and bottom padding come from the Gi entry's a and b fields, and start and
                // end padding from d's divider insets.
                viewHolder.itemView.setPadding(this.d.dividerInsetStart, separatorWrapper.a, this.d.dividerInsetEnd, separatorWrapper.b);
            }
        } else {
            NavigationMenuItemView itemView = (NavigationMenuItemView) viewHolder.itemView;
            itemView.setIconTintList(this.d.iconTintList);
            itemView.setTextAppearance(this.d.textAppearance);
            ColorStateList textColor = this.d.textColor;
            if (textColor != null) {
                itemView.setTextColor(textColor);
            }
            Drawable drawable = this.d.itemBackground;
            Drawable background = null;
            if (drawable != null) {
                // Each row gets its own drawable from the constant state, so per-drawable state
                // such as pressed is not shared between rows; the same is done for the foreground
                // ripple.
                background = drawable.getConstantState().newDrawable();
            }
            ViewCompat.setBackground(itemView, background);
            RippleDrawable rippleDrawable = this.d.itemForeground;
            if (rippleDrawable != null) {
                itemView.setForeground(rippleDrawable.getConstantState().newDrawable());
            }
            Hi item = (Hi) this.a.get(i);
            // The b value computed in a() is passed as the view's empty-icon flag.
            itemView.setNeedsEmptyIcon(item.b);
            itemView.setPadding(this.d.itemHorizontalPadding, this.d.itemVerticalPadding, this.d.itemHorizontalPadding, this.d.itemVerticalPadding);
            itemView.setIconPadding(this.d.itemIconPadding);
            // The icon size is set only when d marks it as custom; otherwise the view keeps its
            // current size.
            if (this.d.hasCustomItemIconSize) {
                itemView.setIconSize(this.d.itemIconSize);
            }
            itemView.setMaxLines(this.d.itemMaxLines);
            // The view is initialized with the Hi entry's menu item after all styling is applied,
            // together with d's flag for bold active text.
            itemView.initialize(item.a, this.d.textAppearanceActiveBoldEnabled);
            ViewCompat.setAccessibilityDelegate(itemView, new d(this, i, false));
        }
    }

    @Override
    public void onViewRecycled(Li viewHolder) {
        // Only Ii holders, which are created for type 0, wrap a NavigationMenuItemView, so they
        // are the only ones that get recycle().
        if (viewHolder instanceof Ii) {
            ((NavigationMenuItemView) viewHolder.itemView).recycle();
        }
    }
}
