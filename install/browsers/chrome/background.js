// Browser side of the controller's communicator. The controller writes its port to UsePort.js
// before it starts the browser; this worker connects there over a WebSocket, carries out the
// commands it gets and sends back events. A message is "Name: value" header lines, a blank line,
// then the payload: for commands the controller's XML, for events XML or a plain value.
importScripts("UsePort.js");

var CMD_NAVIGATE_URL = 0, CMD_CLOSE_BROWSER = 1, CMD_PERFORM_USER_ACTION = 2, CMD_DO_VALIDATION = 3,
    CMD_GET_WINDOW_CONTENTS = 4, CMD_SET_IS_RECORDING = 5, CMD_CLOSE_WINDOW = 6, CMD_NEW_BROWSER = 7,
    CMD_SET_HTML_FETCH_MODE = 8, CMD_GET_ELEMENT_HAS_STATE = 9;
var EVT_WINDOW_DELETED = 1, EVT_EVENT_RESPONSE = 3, EVT_USER_ACTION = 4, EVT_EXTRACTED_VALUE = 6,
    EVT_WINDOW_CONTENTS = 7, EVT_BEFORE_PAGE_LOAD = 10, EVT_PAGE_LOAD_COMPLETE = 11;
// Message types of an error: 0 a user action failed, 2 any other fatal error.
var MSG_USER_ACTION = 0, MSG_FATAL = 2;

var socket = new WebSocket("ws://localhost:" + PORT);
var recording = false;
var tabIds = [];      // the browser's tabs in the order they were opened: the window index
var windowNames = {}; // tab id -> window.name reported by the page
var pendingLoads = {}; // tab id -> id of the command that waits for the tab's page to load

function send(headers, payload) {
  var text = "";
  for (var name in headers) {
    text += name + ": " + headers[name] + "\n";
  }
  socket.send(text + "\n" + (payload || ""));
}

function respond(id, error, messageType) {
  var headers = { EventType: EVT_EVENT_RESPONSE, Id: id };
  if (error) {
    headers.ErrorMessage = String(error).replace(/\s+/g, " ");
    headers.MessageType = messageType;
  }
  send(headers);
}

function escapeXml(value) {
  return String(value).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}

function toXml(fields) {
  var xml = "<xml>";
  for (var name in fields) {
    xml += "<" + name + ">" + escapeXml(fields[name]) + "</" + name + ">";
  }
  return xml + "</xml>";
}

// The command payloads are one level of elements below <xml>.
function parseXml(xml) {
  var fields = {};
  var element = /<(\w+)\s*(?:\/>|>([^<]*)<\/\1>)/g;
  var match;
  while ((match = element.exec(xml)) !== null) {
    fields[match[1]] = (match[2] || "").replace(/&lt;/g, "<").replace(/&gt;/g, ">")
        .replace(/&quot;/g, "\"").replace(/&apos;/g, "'")
        .replace(/&#(\d+);/g, function (m, code) { return String.fromCharCode(code); })
        .replace(/&amp;/g, "&");
  }
  return fields;
}

// A window is named by window.name or by its index; neither means the first window.
function findTab(fields) {
  for (var i = 0; fields.windowName && i < tabIds.length; i++) {
    if (windowNames[tabIds[i]] === fields.windowName) {
      return tabIds[i];
    }
  }
  var index = parseInt(fields.windowIndex, 10);
  return tabIds[index >= 0 && index < tabIds.length ? index : 0];
}

function askPage(tabId, request, callback) {
  chrome.tabs.sendMessage(tabId, request).then(callback, function (e) {
    callback({ error: e.message });
  });
}

function extracted(id, result) {
  var headers = { EventType: EVT_EXTRACTED_VALUE, Id: id };
  if (result.error || result.value === undefined || result.value === null) {
    headers.extractionFailed = "true";
  }
  send(headers, result.error ? "" : result.value);
}

function sendWindowContents(id, index) {
  if (index >= tabIds.length) {
    respond(id);
    return;
  }
  askPage(tabIds[index], { command: "contents" }, function (page) {
    if (!page.error) {
      send({ EventType: EVT_WINDOW_CONTENTS }, toXml({ url: page.url, windowName: page.windowName,
          topWindowName: page.windowName, html: page.html,
          charSet: page.charSet, isTopLevelWindow: true, resetBrowserContents: index == 0 }));
    }
    sendWindowContents(id, index + 1);
  });
}

function onCommand(message) {
  var split = message.indexOf("\n\n");
  var headers = {};
  message.substring(0, split).split("\n").forEach(function (line) {
    var colon = line.indexOf(":");
    headers[line.substring(0, colon).trim()] = line.substring(colon + 1).trim();
  });
  var payload = message.substring(split + 2);
  var id = headers.Id;
  var fields = parseXml(payload);
  var tabId = findTab(fields);
  switch (parseInt(headers.CommandType, 10)) {
    case CMD_NAVIGATE_URL:
      pendingLoads[tabId] = id;
      chrome.tabs.update(tabId, { url: fields.url });
      break;
    case CMD_CLOSE_BROWSER:
      chrome.windows.getAll().then(function (windows) {
        windows.forEach(function (w) { chrome.windows.remove(w.id); });
      });
      break;
    case CMD_PERFORM_USER_ACTION:
      fields.command = "action";
      askPage(tabId, fields, function (result) {
        respond(id, result.error, MSG_USER_ACTION);
      });
      break;
    case CMD_DO_VALIDATION:
      askPage(tabId, { command: "extract", locator: fields.identifier, property: fields.propertyType },
          function (result) { extracted(id, result); });
      break;
    case CMD_GET_ELEMENT_HAS_STATE:
      askPage(tabId, { command: "state", locator: fields.locator, state: parseInt(fields.elemState, 10) },
          function (result) { extracted(id, result); });
      break;
    case CMD_GET_WINDOW_CONTENTS:
      sendWindowContents(id, 0);
      break;
    case CMD_SET_IS_RECORDING:
      recording = true;
      respond(id);
      break;
    case CMD_CLOSE_WINDOW:
      chrome.tabs.remove(tabId).then(function () { respond(id); },
          function (e) { respond(id, e.message, MSG_FATAL); });
      break;
    case CMD_NEW_BROWSER:
      chrome.windows.create({ url: payload }).then(function (w) {
        pendingLoads[w.tabs[0].id] = id;
      });
      break;
    case CMD_SET_HTML_FETCH_MODE: // only top-level windows are sent, so every mode is the same
      respond(id);
      break;
    default:
      respond(id, "Unsupported command: " + headers.CommandType, MSG_FATAL);
  }
}

socket.onmessage = function (event) {
  onCommand(event.data);
};

function addTab(tab) {
  if (tabIds.indexOf(tab.id) < 0) {
    tabIds.push(tab.id);
  }
}

chrome.tabs.query({}).then(function (tabs) {
  tabs.forEach(addTab);
});

chrome.tabs.onCreated.addListener(addTab);

chrome.tabs.onRemoved.addListener(function (tabId) {
  var index = tabIds.indexOf(tabId);
  if (index >= 0) {
    tabIds.splice(index, 1);
    send({ EventType: EVT_WINDOW_DELETED }, toXml({ windowName: windowNames[tabId] || "",
        windowIndex: index, recordClose: recording }));
  }
});

chrome.webNavigation.onBeforeNavigate.addListener(function (details) {
  if (details.frameId == 0) {
    send({ EventType: EVT_BEFORE_PAGE_LOAD });
  }
});

function pageDone(details, error) {
  if (details.frameId == 0) {
    send({ EventType: EVT_PAGE_LOAD_COMPLETE });
    var id = pendingLoads[details.tabId];
    if (id !== undefined) {
      delete pendingLoads[details.tabId];
      respond(id, error, MSG_FATAL);
    }
  }
}

chrome.webNavigation.onCompleted.addListener(function (details) {
  pageDone(details);
});

chrome.webNavigation.onErrorOccurred.addListener(function (details) {
  pageDone(details, details.error + " " + details.url);
});

// Messages from the pages: their window name, and the user's actions while recording.
chrome.runtime.onMessage.addListener(function (message, sender) {
  var tabId = sender.tab.id;
  windowNames[tabId] = message.windowName;
  if (message.userAction && recording) {
    send({ EventType: EVT_USER_ACTION }, toXml({ userAction: message.userAction, locator: message.locator,
        data: message.data, windowName: message.windowName, windowIndex: tabIds.indexOf(tabId) }));
  }
});

// The worker stays alive while it calls the browser's API, also when no message passes for long.
setInterval(chrome.runtime.getPlatformInfo, 20000);
