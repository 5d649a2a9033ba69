package com.talririo.smart.base;

/**
 * Base of the screens' view contracts: what a presenter or loader may tell its screen.
 */
public interface BaseView {
}
