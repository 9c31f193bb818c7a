// Stands in for ByteDance's retrofit: create(Class) makes a proxy that turns an annotated call into a Call.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.wrapper_net.RequestBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Retrofit {
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : toCall(method, args == null ? new Object[0] : args));
    }

    @SuppressWarnings("unchecked")
    private Call<Object> toCall(Method method, Object[] args) {
        POST post = method.getAnnotation(POST.class);
        GET get = method.getAnnotation(GET.class);
        Call<Object> call = new Call<>(post != null ? "POST" : "GET", baseUrl, post != null ? post.value() : get.value(),
                ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        if (post != null) {
            call.body = new byte[0];
        }
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                continue;
            }
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    call.path = (String) arg;
                } else if (a instanceof QueryMap) {
                    call.query.append(encode((Map<?, ?>) arg, call.query.length() > 0));
                } else if (a instanceof HeaderList) {
                    call.headers.addAll((List<Header>) arg);
                } else if (a instanceof FieldMap) {
                    call.body = encode((Map<?, ?>) arg, false).getBytes(StandardCharsets.UTF_8);
                    call.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                } else if (a instanceof Body) {
                    call.body = ((RequestBody) arg).content;
                    call.contentType = String.valueOf(((RequestBody) arg).contentType);
                }
            }
        }
        return call;
    }

    private static String encode(Map<?, ?> map, boolean more) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Entries with a null value are dropped here. Retrofit instead throws
            // IllegalArgumentException when a query or field map holds a null value.
            if (e.getValue() != null) {
                sb.append(more || sb.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
