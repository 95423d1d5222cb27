package com.drarano.framework.ui;

/**
 * Base of the app-level controllers (AppSession); it adds no members of its own.
 */
public abstract class BaseController {
}
