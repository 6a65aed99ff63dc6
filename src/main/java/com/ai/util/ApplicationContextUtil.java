/*
 * Builds one shared Spring context from ds.xml when the class loads, so classes that Spring does
 * not manage can fetch beans through getContext.
 */
package com.ai.util;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ApplicationContext工具类,可非Spring管理的类使用Spring托管Dao/Service/MO等
 * 
 */

public class ApplicationContextUtil {
	private static AbstractApplicationContext context;

	static {
		String configStrs = "ds.xml";
		// Splitting on commas lets several config files be listed; here it yields one.
		String[] configFiles = configStrs.split(",");
		// 加载Spring配置文件
		context = new ClassPathXmlApplicationContext(configFiles);
		// 自动关闭任务
		context.registerShutdownHook();
	}

	public static AbstractApplicationContext getContext() {
		return context;
	}

}
