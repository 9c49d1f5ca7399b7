// Stand-in for the game engine's action that ends.
package com.wiyun.engine.actions;

public abstract class FiniteTimeAction extends Action {
}
