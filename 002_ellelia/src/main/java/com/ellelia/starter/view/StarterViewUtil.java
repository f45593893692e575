package com.ellelia.starter.view;

/**
 * StarterViewUtil
 */
public class StarterViewUtil {
}
