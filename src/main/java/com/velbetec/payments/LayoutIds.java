/*
 * Int constants that name layout resources. The static final int fields have constant
 * initializers, so Java copies each value into every class that reads it when that class is
 * compiled. A changed value here only reaches those classes once they are recompiled too. Until
 * then they keep asking for the old ID, and a layout lookup with an ID that has no resource fails
 * at run time.
 */
package com.velbetec.payments;

public final class LayoutIds
{
public static final int	billing_not_supported	= 0x7f0a001f;
public static final int	bluevia_purchase_activity	= 0x7f0a0020;
public static final int	notification_action	= 0x7f0a004d;
public static final int	notification_action_tombstone	= 0x7f0a004e;
public static final int	notification_media_action	= 0x7f0a004f;
public static final int	notification_media_cancel_action	= 0x7f0a0050;
public static final int	notification_template_big_media	= 0x7f0a0051;
public static final int	notification_template_big_media_custom	= 0x7f0a0052;
public static final int	notification_template_big_media_narrow	= 0x7f0a0053;
public static final int	notification_template_big_media_narrow_custom	= 0x7f0a0054;
public static final int	notification_template_custom_big	= 0x7f0a0055;
public static final int	notification_template_icon_group	= 0x7f0a0056;
public static final int	notification_template_lines_media	= 0x7f0a0057;
public static final int	notification_template_media	= 0x7f0a0058;
public static final int	notification_template_media_custom	= 0x7f0a0059;
public static final int	notification_template_part_chronometer	= 0x7f0a005a;
public static final int	notification_template_part_time	= 0x7f0a005b;
}
