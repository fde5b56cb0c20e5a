/*
 * Binds a BlankView to the base presenter and adds no behaviour.
 */
package com.liu.animal.sound.presenter;

import com.liu.animal.sound.mvp.view.BlankView;

public class BlankPresenter extends BasePresenter<BlankView> {
}
