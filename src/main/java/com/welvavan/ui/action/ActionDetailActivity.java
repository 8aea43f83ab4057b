package com.welvavan.ui.action;

/** An event's page when the X5 web core is ready; it shows the same page as the compatible screen. */
public class ActionDetailActivity extends CompatActionDetailActivity {
}
