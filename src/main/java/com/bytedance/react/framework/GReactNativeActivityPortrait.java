package com.bytedance.react.framework;

// Portrait page: the manifest fixes sensorPortrait, RnPageController lays it out as portrait.
public class GReactNativeActivityPortrait extends GReactNativeActivity {
}
