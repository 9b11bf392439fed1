package unnamed;

import java.io.IOException;
import java.util.Map;

/**
 * 用来取回网络数据
 *
 */
public interface NetworkRequester {
    /**
     * 发送form表单数据
     *
     * @param url url
     * @param params 参数
     */
    NetworkResponse sendForm(String url, Map<String, String> params) throws IOException;

    /**
     * 发送json格式数据
     *
     * @param url url
     * @param params json串
     * @return 网络返回数据
     * @throws IOException io错误
     */
    NetworkResponse sendBody(String url, String params) throws IOException;

    /**
     * 上传网络进度
     */
    void onProgress(long progress, long total);
}
