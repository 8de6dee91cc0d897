package net.app_c.cloud.plugin.c2dx;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Stand-in for the app-c cloud plug-in's Cocos2d-x activity (an ad service, not rebuilt): the
 * engine's host activity with nothing added.
 */
public class AppCCloudActivity extends Cocos2dxActivity {
}
