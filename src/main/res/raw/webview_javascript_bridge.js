// 页面加载完成后注入：window.WebViewJavascriptBridge，经 window.nativeBridge 与原生通信
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function asString(data) {
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function send(message) {
        window.nativeBridge.send(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            var message = {handlerName: handlerName, data: asString(data)};
            if (responseCallback) {
                message.callbackId = 'js_cb_' + (uniqueId++);
                callbacks[message.callbackId] = responseCallback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, function (responseData) {
                    if (message.callbackId) {
                        send({responseId: message.callbackId, responseData: asString(responseData)});
                    }
                });
            }
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(readyEvent);
})();
