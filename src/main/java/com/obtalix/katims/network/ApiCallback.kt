package com.obtalix.katims.network

import com.obtalix.katims.entity.CommonHttpBean
import com.obtalix.katims.tool.httpErrMsg
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * The one callback for API requests: an RxJava Observer whose subclasses get each response in
 * [onSuccess] and are told in [onFinish] (or in [onComplete], which calls it) that the request
 * has ended, after success and after failure alike.
 */
abstract class ApiCallback<T> : Observer<T> {

    /** Receives each response the server sends. */
    abstract fun onSuccess(model: T)

    /** Called once the request has ended, whether it succeeded or failed. */
    open fun onFinish() {}

    override fun onSubscribe(d: Disposable) {}

    final override fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * A failed request goes through the server-error rules of [httpErrMsg]: an HTTP error keeps
     * its status code, any other failure counts as 500. The request then ends as on completion.
     */
    override fun onError(e: Throwable) {
        val bean = CommonHttpBean()
        if (e is HttpException) {
            bean.apistatus = e.code()
            bean.error = "请求失败(${e.code()})"
        } else {
            bean.apistatus = 500
            bean.error = "网络异常，请稍后重试"
        }
        bean.apimsg = bean.error
        try {
            httpErrMsg(bean)
        } finally {
            onComplete()
        }
    }

    /** Ends the request; subclasses may override this or [onFinish]. */
    override fun onComplete() {
        onFinish()
    }
}
