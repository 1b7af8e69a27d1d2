/*
 * Maps a thrown error to a user-facing message, choosing by exception type and, for HTTP errors,
 * by status code.
 */
package com.example.util

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

object ErrorUtils {
    fun getReadableErrorMessage(e: Throwable): String {
        // Branch order matters: UnknownHostException and SocketTimeoutException are IOException
        // subclasses and would otherwise get the general network message, while retrofit2's
        // HttpException is not an IOException, so its branch is still reached.
        return when (e) {
            is UnknownHostException -> "خطا در اتصال به اینترنت. لطفاً اتصال شبکه خود را بررسی کنید و مجدداً تلاش نمایید."
            is SocketTimeoutException -> "پاسخ از سرور دریافت نشد. سرعت اینترنت شما کند است یا سرور پاسخگو نیست. لطفاً دوباره تلاش کنید."
            is IOException -> "خطای ارتباط با سرور. لطفاً اتصال اینترنت خود را بررسی کرده و مجدداً تلاش کنید."
            is HttpException -> {
                // Codes 502, 503 and 504 share one message; any other code, e.g. 418, falls to the
                // generic text with the code appended.
                when (e.code()) {
                    401 -> "نشست شما منقضی شده یا دسترسی غیرمجاز است. (خطای 401)"
                    403 -> "شما اجازه دسترسی به این بخش را ندارید. (خطای 403)"
                    404 -> "اطلاعات مورد نظر یافت نشد. ممکن است حذف شده باشد. (خطای 404)"
                    400 -> "درخواست نامعتبر است. لطفاً مجدداً تلاش کنید. (خطای 400)"
                    500 -> "خطای داخلی سرور. مشکلی در سرور پیش آمده است، لطفاً دقایقی دیگر تلاش کنید. (خطای 500)"
                    502, 503, 504 -> "سرویس در حال حاضر در دسترس نیست. لطفاً بعداً تلاش کنید."
                    else -> "ارتباط با سرور با خطا مواجه شد. کد خطا: ${e.code()}"
                }
            }
            else -> "یک خطای ناشناخته رخ داده است. لطفاً مجدداً تلاش کنید."
        }
    }
}
