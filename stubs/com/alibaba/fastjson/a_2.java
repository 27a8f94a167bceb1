// The name the project's code gives fastjson's JSON: its static parseObject and toJSONString are JSON's own.
package com.alibaba.fastjson;

public abstract class a_2 extends JSON {
}
