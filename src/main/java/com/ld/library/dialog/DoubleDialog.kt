package com.ld.library.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.ld.library.R
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseDialog
import com.lorsator.mvp.ext_view.setDelayClickListener

/**
 *
 * 动态生成，例如
 *
 * DoubleDialog(activity).show()
 *
 * 就会出现一个雏形弹窗
 *
 * 还可以继续设置更多内容，例如
 *
 *  DoubleDialog(activity)
 *      .title("标题 - 蓝色")
 *      .msg("这里是提示信息 - 黑色")
 *      .okText("点击跳转页面")
 *      .ok{
 *          toast("点击了[跳转页面]")
 *      }
 *      .cancelText("取消")
 *      .cancelOutside(false)//点外面不可消失，注意：返回键依然可以关闭
 *      .show()
 *
 * @param activity Activity
 * @property msg String
 */
class DoubleDialog(activity: Activity, private var msg:String="") : BaseDialog(activity, R.layout.dialog_double) {
    /**
     * An empty title hides the title view instead of leaving a blank row.
     */
    private var title="提示"//默认显示标题
    private var cancelText="取消"//默认显示取消
    private var okText="确认"//默认显示确认
    private var okColor=KtColor.main//确认颜色，传入颜色值
    private var cancelListener:(()->Unit)?=null//取消事件
    private var okListener:((DoubleDialog)->Unit)?=null//点击确认事件

    /**
     * Every text is parsed as HTML, so tags render and literal < or & must be escaped.
     */
    override fun ViewGroup.onView() {
        setAnimation()
        //标题显示
        findViewById<TextView>(R.id.textTitle)?.visibility=if(title.length>0) View.VISIBLE else View.GONE
        //标题
        findViewById<TextView>(R.id.textTitle).text=HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        //提示信息
        findViewById<TextView>(R.id.textMsg).text=HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
        //取消
        findViewById<KtTextView>(R.id.buttonCancel).text=HtmlCompat.fromHtml(cancelText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        //确定
        findViewById<KtTextView>(R.id.buttonOk).text=HtmlCompat.fromHtml(okText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        //全局配置字体颜色
        findViewById<KtTextView>(R.id.buttonOk).setTextColor(okColor)
        //确认
        findViewById<KtTextView>(R.id.buttonOk).setDelayClickListener {
            // The listener gets this dialog before it closes. The dialog closes after the listener
            // returns in every case.
            okListener?.invoke(this@DoubleDialog)
            dismiss()
        }
        //取消
        findViewById<KtTextView>(R.id.buttonCancel).setDelayClickListener {
            // dismiss() does not fire the cancel listener below, so this path calls cancelListener
            // only once.
            cancelListener?.invoke()
            dismiss()
        }
        //点击外面取消事件
        dialog.setOnCancelListener {
            // The back key, and an outside touch when allowed, cancel the dialog and land here,
            // with the same effect as the cancel button.
            cancelListener?.invoke()
            dismiss()
        }
    }
    /**
     * 标题
     * @param s String
     * @return DoubleDialog
     */
    fun title(s:String):DoubleDialog{
        this.title=s
        return this
    }
    /**
     * 提示信息，显示在中间
     * @param s String
     * @return DoubleDialog
     */
    fun msg(s:String):DoubleDialog{
        this.msg=s
        return this
    }
    /**
     * 确认字体颜色
     * @param color Int
     * @return DoubleDialog
     */
    fun okColor(color:Int):DoubleDialog{
        this.okColor=color
        return this
    }
    /**
     * 确认按钮
     * @param s String
     * @return DoubleDialog
     */
    fun okText(s:String):DoubleDialog{
        this.okText=s
        return this
    }
    /**
     * 取消按钮
     * @param s String
     * @return DoubleDialog
     */
    fun cancelText(s:String):DoubleDialog{
        this.cancelText=s
        return this
    }
    /**
     * 确认监听事件
     * @param on Function1<DoubleDialog, Unit>
     * @return DoubleDialog
     */
    fun ok(on:(DoubleDialog)->Unit):DoubleDialog{
        this.okListener=on
        return this
    }
    /**
     * 取消监听事件
     * @param on Function0<Unit>
     * @return DoubleDialog
     */
    fun cancel(on:()->Unit):DoubleDialog{
        this.cancelListener=on
        return this
    }

    /**
     * 可以设置按外面关闭与否
     *
     * @param enable Boolean
     */
    fun cancelOutside(enable:Boolean):DoubleDialog{
        setCanceledOnTouchOutside(enable)
        return this
    }
    fun show(on:(DoubleDialog)->Unit){
        // Replaces any listener set earlier through ok().
        okListener=on
        show()//显示弹窗
    }

}
