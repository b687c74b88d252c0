/*
 * Turns a JSON reply into a SingleDataResponse whose data field is typed by a class chosen at
 * runtime. It inherits status and msg from BaseResult. parse builds a ParameterizedType so Gson
 * sees SingleDataResponse<clazz> instead of the erased raw type.
 */
package com.evdarex.as.seller.utils.TreadPool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdarex.as.seller.interfaces.result.BaseResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/*
    请求单条数据解析类
 */
public class SingleDataResponse<T> extends BaseResult {
    private static final long serialVersionUID = 1L;


    public T data;

    public static SingleDataResponse parse(String json, Class clazz) {
        Gson gson = new GsonBuilder().create();
        Type objectType = type(SingleDataResponse.class, clazz);
        return gson.fromJson(json, objectType);
    }

    @Override
    public String toString() {
        return "SingleDataResponse [data=" + data + ", status=" + status + ", msg=" + msg + "]";
    }

    /**
     * Returns the raw type plus the given arguments with no owner type, e.g.
     * (SingleDataResponse.class, String.class) describes SingleDataResponse<String>.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

}
