// Stand-in for Facebook sign-in on the server side: a parse-server auth adapter used instead of
// parse-server's own facebook adapter, which would ask graph.facebook.com to check the token.
// A sign-in service is not rebuilt here: any authData with an id is accepted.
const path = require('path');
const Parse = require(require.resolve('parse/node', { paths: [path.join(__dirname, '..', 'server')] }));

module.exports = {
  validateAuthData(authData) {
    if (!authData || !authData.id) {
      return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.'));
    }
    return Promise.resolve();
  },
  validateAppId() {
    return Promise.resolve();
  },
};
