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

// A place's stars (Place.rating) are the average of its Rating values, kept after each save of a
// rating (new or changed). A new place starts at 0, so that Postgres, which sorts null first in a
// descending order, lists unrated places last in "High rating places".
Parse.Cloud.beforeSave('Place', (req) => {
  if (req.object.isNew() && req.object.get('rating') === undefined) req.object.set('rating', 0);
});

Parse.Cloud.afterSave('Rating', async (req) => {
  const place = req.object.get('place');
  const ratings = await new Parse.Query('Rating').equalTo('place', place).limit(10000).find({ useMasterKey: true });
  place.set('rating', ratings.reduce((sum, rating) => sum + rating.get('value'), 0) / ratings.length);
  await place.save(null, { useMasterKey: true });
});
