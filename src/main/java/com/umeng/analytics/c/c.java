/*
 * Builds a g subclass from text or a Throwable. Every constructor first hands the current time and
 * h.a to inherited a overloads. The text, or the Throwable turned into a stack-trace string, then
 * goes to a(String). a(boolean) later switches between h.a and h.b and returns this, so calls can
 * be chained.
 */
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
	 * @param text
	 *            异常数据
	 */
	public c(String text)
	{
		this();
		this.a(text);
	}

	/**
	 * 构造异常数据
	 * 
	 * @param throwable
	 *            异常数据
	 */
	public c(Throwable throwable)
	{
		this();
		this.a(a(throwable));
	}

	/**
	 * 设置异常状态，默认状态是true
	 * 
	 * @param errorStatus
	 * @return
	 */
	public c a(boolean errorStatus)
	{
		a(errorStatus ? h.a
				: h.b);
		return this;
	}

	/**
	 * 将异常信息转换成字符串
	 * 
	 * @param throwable
	 *            异常堆栈
	 * @return 异常堆栈信息的字符串
	 */
	private String a(Throwable throwable)
	{
		// Stays null when throwable is null or when writing the trace throws, so the Throwable
		// constructor then passes null on to a(String).
		String result = null;

		if (throwable != null)
		{
			try
			{
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				throwable.printStackTrace(printWriter);
				// Walks the getCause chain until it reaches null, writing each cause's trace into
				// the same writer after the outer trace.
				for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
				{
					cause.printStackTrace(printWriter);
				}
				result = stringWriter.toString();
				printWriter.close();
				stringWriter.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}
}
