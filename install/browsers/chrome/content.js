// Page side of the recorder: finds elements by the controller's locators, performs and reports
// user actions, and answers the background worker's questions about the page.
// A locator is an element id (or name), "link=" and the text of a link, or an XPath.

function findElement(locator) {
  if (!locator) {
    return null;
  }
  if (locator.indexOf("link=") == 0) {
    var text = locator.substring(5);
    return Array.prototype.find.call(document.links, function (a) {
      return a.textContent.trim() == text;
    }) || null;
  }
  if (locator.charAt(0) == "/" || locator.charAt(0) == "(") {
    return document.evaluate(locator, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null)
        .singleNodeValue;
  }
  return document.getElementById(locator) || document.getElementsByName(locator)[0] || null;
}

function xpathLiteral(value) {
  return value.indexOf("'") < 0 ? "'" + value + "'" : "\"" + value + "\"";
}

function createLocator(element) {
  if (element.id) {
    return element.id;
  }
  var tag = element.tagName.toLowerCase();
  var text = element.textContent.trim();
  if (tag == "a" && text && findElement("link=" + text) == element) {
    return "link=" + text;
  }
  if (element.name) {
    var named = "/descendant::" + tag + "[@name=" + xpathLiteral(element.name) + "]";
    var index = 1;
    while (findElement("(" + named + ")[" + index + "]") != element) {
      index++;
    }
    return index == 1 ? named : named + "[" + index + "]";
  }
  var path = "";
  for (var node = element; node.nodeType == Node.ELEMENT_NODE; node = node.parentNode) {
    var position = 1;
    for (var sibling = node.previousElementSibling; sibling; sibling = sibling.previousElementSibling) {
      if (sibling.tagName == node.tagName) {
        position++;
      }
    }
    path = "/" + node.tagName.toLowerCase() + "[" + position + "]" + path;
  }
  return path;
}

function fire(element, type) {
  element.dispatchEvent(new Event(type, { bubbles: true }));
}

function performAction(action, element, data) {
  switch (action) {
    case "click":
      element.click();
      break;
    case "type":
      element.focus();
      element.value = data;
      fire(element, "input");
      fire(element, "change");
      break;
    case "select":
      var option = Array.prototype.find.call(element.options, function (o) {
        return o.text == data || o.value == data;
      });
      if (!option) {
        return "No option " + data;
      }
      option.selected = true;
      fire(element, "change");
      break;
    default:
      return "Unsupported user action: " + action;
  }
  return null;
}

function isVisible(element) {
  var style = getComputedStyle(element);
  return element.getClientRects().length > 0 && style.visibility != "hidden";
}

// Element states asked by the controller: 0 visible, 1 editable.
function hasState(element, state) {
  return state == 0 ? isVisible(element) : !element.disabled && !element.readOnly;
}

chrome.runtime.onMessage.addListener(function (request, sender, sendResponse) {
  if (request.command == "contents") {
    sendResponse({ url: location.href, windowName: window.name, charSet: document.characterSet,
        html: document.documentElement.outerHTML });
    return;
  }
  var element = findElement(request.locator);
  if (!element) {
    sendResponse({ error: "Unable to find element: " + request.locator });
  } else if (request.command == "action") {
    sendResponse({ error: performAction(request.userAction, element, request.data) });
  } else if (request.command == "extract") {
    var value = request.property in element ? element[request.property]
        : element.getAttribute(request.property);
    sendResponse({ value: value === null || value === undefined ? value : String(value) });
  } else if (request.command == "state") {
    sendResponse({ value: String(hasState(element, request.state)) });
  }
});

function record(userAction, element, data) {
  chrome.runtime.sendMessage({ userAction: userAction, locator: createLocator(element), data: data,
      windowName: window.name });
}

// Clicks, except on fields whose value is recorded from their change.
document.addEventListener("click", function (event) {
  var element = event.target;
  if (element.nodeType == Node.ELEMENT_NODE && element.tagName != "SELECT"
      && !(element.tagName == "INPUT" && /^(text|password|email|number|search|tel|url)$/.test(element.type))
      && element.tagName != "TEXTAREA") {
    record("click", element, "");
  }
}, true);

document.addEventListener("change", function (event) {
  var element = event.target;
  if (element.tagName == "SELECT") {
    record("select", element, element.options[element.selectedIndex].text);
  } else if (element.tagName == "TEXTAREA" || (element.tagName == "INPUT"
      && !/^(checkbox|radio|button|submit|reset|image|file)$/.test(element.type))) {
    record("type", element, element.value);
  }
}, true);

chrome.runtime.sendMessage({ windowName: window.name });
