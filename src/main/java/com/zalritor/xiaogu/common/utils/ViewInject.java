/*
 * A field annotation holding a view id. Runtime retention lets reflection read value while the
 * annotated fields are filled.
 */
package com.zalritor.xiaogu.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入: BaseActivity 在 setContentView 之后把 findViewById(value) 赋给带此注解的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
