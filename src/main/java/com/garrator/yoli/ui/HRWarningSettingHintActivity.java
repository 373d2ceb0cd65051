package com.garrator.yoli.ui;

/**
 * Heart-rate counterpart of RRWarningSettingHintActivity: the same screen for type "h_rate", whose
 * button opens HRWarningSettingActivity.
 */
public class HRWarningSettingHintActivity extends RRWarningSettingHintActivity {
}
