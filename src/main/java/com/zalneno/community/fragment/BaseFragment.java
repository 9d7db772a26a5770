/*
 * Base fragment that limits how often a tab's work runs when the tab is selected. onSelect calls
 * the subclass's onExecute only while isCountDown is true, and then restarts a CountDownTimer
 * whose ticks clear isCountDown and whose finish sets it again. setCountEnd ends the wait early.
 * onDestroy cancels the timer and drops it, so no callbacks arrive after the fragment is gone. The
 * lifecycle overrides only log, apart from tracking isCreateView and isFirstLoad.
 */
package com.zalneno.community.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.community.common.LogUtil;

/**
 * fragment 基类, 防止快速点击，打开多(tabFragment相同)
 * onDestroy时停止倒计时
 */
public abstract class BaseFragment extends Fragment
{
    /**
     * Gate read by onSelect: true lets onExecute run now. It starts true, so the first selection
     * while attached to an activity runs at once.
     */
    public boolean isCountDown = true;
    /**
     * Cleared by onSelect and onResume; nothing in this class reads it.
     */
    public boolean isFirstLoad = true;
    OnClickInterface onClickInterface;//抽象接口实例

    //绑定抽象接口
    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    //fragment选择后的事件
    public void onSelect()
    {
        // Does nothing while the gate is closed or while the fragment is not attached to an
        // activity.
        if(isCountDown && getActivity()!=null){
            onExecute();

            // Cancelling before start makes each accepted selection restart the wait from the full
            // duration instead of leaving an older run going.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer.start();

            isFirstLoad = false;
            LogUtil.d("BaseFragment", "onSelect");
            LogUtil.d("BaseFragment", "onSelect isCountDown: " + isCountDown);
        }
    }

    protected abstract void onExecute();

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is true only while the fragment has
     * a view.
     */
    private boolean isCreateView = false;

    /**
     * 创建fragment时执行接口
     */
    public interface ActivityInterface
    {
        void onClick();
    }

    //定义一个接口
    public interface OnClickInterface
    {
        void isClick(boolean isRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.d("BaseFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        isCreateView = true;
        LogUtil.d("BaseFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        LogUtil.d("BaseFragment", "onStart");
        super.onStart();
    }

    /**
     * 防止重复点击，限定三分钟后才能刷新
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3 * 60 * 1000, 5 * 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // The timer runs for 3*60*1000 = 180000 ms and ticks every 5000 ms. Each tick keeps
            // the gate closed, so selections inside that window skip onExecute.
            isCountDown = false;
        }

        @Override
        public void onFinish()
        {
            LogUtil.d("BaseFragment", "CountDownTimer onFinish");
            // The wait is over, so the next onSelect runs onExecute and starts a new wait.
            isCountDown = true;
        }
    };

    public void setCountEnd(){
        // Stops any running wait so that no later tick closes the gate again; reopening alone
        // would be undone by the next tick.
        if(countDownTimer!=null)
            countDownTimer.cancel();
        isCountDown = true;
    }

    @Override
    public void onPause()
    {
        LogUtil.d("BaseFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogUtil.d("BaseFragment", "onStop");
    }

    @Override
    public void onResume()
    {
        isFirstLoad = false;
        LogUtil.d("BaseFragment", "onResume");
        LogUtil.d("BaseFragment", "onResume isCountDown: " + isCountDown);
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        isCreateView = false;
        LogUtil.d("BaseFragment", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        LogUtil.d("BaseFragment", "onDestroy");
        super.onDestroy();
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            // Nulling the timer after cancelling means later calls to setCountEnd skip the cancel
            // step.
            countDownTimer = null;
        }
    }
}
