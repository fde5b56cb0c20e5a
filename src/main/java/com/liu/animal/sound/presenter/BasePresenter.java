package com.liu.animal.sound.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.liu.animal.sound.ui.anim.BaseView;

/**
 * Base presenter that holds a context and a view of type T until release clears both. Subclasses
 * read them through getContext and getView.
 */
public class BasePresenter<T extends BaseView> {

    private Context context;
    private T view;
    private ProgressDialog progressDialog;

    public void clearContext(){
        this.context = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The bundle is not used here. Only the context and view are stored.
     */
    public void attach(Context context, T view, Bundle bundle){
        setContext(context);
        setView(view);
    }

    public void onCreate(Bundle bundle){}

    public void onSaveInstanceState(Bundle bundle){}

    public void setView(T view) {
        this.view = view;
    }

    protected void showLongToast(String content){
        Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(String content){
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is created from the context held at the first call after attach, and then reused
     * until release. Later calls only show it again with a new message and cancelable flag.
     */
    public void showProgress(String msg, boolean dialogCancelable){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.show();
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(dialogCancelable);
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public Context getContext() {
        return context;
    }

    public T getView() {
        return view;
    }

    public void clearView(){
        view = null;
    }

    /**
     * After this, getContext and getView return null until attach runs again. A progress dialog is
     * dismissed and dropped with the context it was built on.
     */
    public void release(){
        clearContext();
        clearView();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
