// Cloud Code. Place queries: the app quotes search words with Java's Pattern.quote (\Q...\E),
// which the Postgres adapter does not understand; rewrite each \Q...\E block into the same text
// with every regex metacharacter backslash-escaped.
function unquote(re) {
  return re.replace(/\\Q([\s\S]*?)(?:\\E|$)/g, (m, text) => text.replace(/[\\^$.*+?()[\]{}|\-\/]/g, '\\$&'));
}

function rewrite(node) {
  if (Array.isArray(node)) {
    node.forEach(rewrite);
  } else if (node && typeof node === 'object') {
    for (const key of Object.keys(node)) {
      if (key === '$regex' && typeof node[key] === 'string') node[key] = unquote(node[key]);
      else rewrite(node[key]);
    }
  }
}

Parse.Cloud.beforeFind('Place', (req) => {
  rewrite(req.query.toJSON().where);
});
