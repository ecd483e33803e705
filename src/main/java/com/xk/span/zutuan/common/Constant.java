package com.xk.span.zutuan.common;

/**
 * Marks the list fragments; it holds no members.
 */
public interface Constant {
}
