package com.umeng.analytics.c;

import com.umeng.analytics.d.g;
import com.umeng.analytics.d.h;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常统计
 * 
 */
public class c extends g
{

	public c()
	{
		a(System.currentTimeMillis());
		a(h.a);
	}

	/**
	 * 构造异常数据
	 * 
	 * @param paramString
	 *            异常数据
	 */
	public c(String paramString)
	{
		this();
		this.a(paramString);
	}

	/**
	 * 构造异常数据
	 * 
	 * @param paramThrowable
	 *            异常数据
	 */
	public c(Throwable paramThrowable)
	{
		this();
		// Receives null when the Throwable is null or formatting it fails.
		this.a(a(paramThrowable));
	}

	/**
	 * 设置异常状态，默认状态是true
	 * 
	 * @param errorStatus
	 * @return
	 */
	public c a(boolean errorStatus)
	{
		// true selects h.a, the same value the no-argument constructor sets.
		a(errorStatus ? h.a
				: h.b);
		return this;
	}

	/**
	 * 将异常信息转换成字符串
	 * 
	 * @param paramThrowable
	 *            异常堆栈
	 * @return 异常堆栈信息的字符串
	 */
	private String a(Throwable paramThrowable)
	{
		String result = null;

		if (paramThrowable != null)
		{
			try
			{
				StringWriter localStringWriter = new StringWriter();
				PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
				paramThrowable.printStackTrace(localPrintWriter);
				// Each cause is then printed again as a full trace of its own, after the top-level
				// trace.
				for (Throwable localThrowable = paramThrowable.getCause(); localThrowable != null; localThrowable = localThrowable
						.getCause())
				{
					localThrowable.printStackTrace(localPrintWriter);
				}
				result = localStringWriter.toString();
				localPrintWriter.close();
				localStringWriter.close();
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}

		return result;
	}
}
